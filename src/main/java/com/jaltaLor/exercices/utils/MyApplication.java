/*
 * Application-wide holder for in-memory state shared between screens. It keeps two database
 * cursors, each with a flag saying whether it is still current, and a flag for whether the user is
 * choosing a level for the first time. Further flags mark which screens have been viewed. All of
 * it is plain fields with getters and setters and no persistence, so every value returns to its
 * default when the process restarts.
 */
package com.jaltaLor.exercices.utils;

import android.app.Application;
import android.database.Cursor;

public class MyApplication extends Application {
    /**
     * Тут хранятся курсоры каталога и слайдера
     */
    private Cursor catalogCursor;
    /**
     * The setters only swap the reference and never close a cursor being replaced; closing stays
     * with whoever set it.
     */
    private Cursor sliderCursor;
    /**
     * Данные переменные показывают, актуальны ли хранящиеся в этом классе курсоры
     */
    private boolean isSliderActual = false;
    /**
     * Both actual-flags start false, so the stored cursors count as stale until a caller sets the
     * flag to true.
     */
    private boolean isCatalogActual = false;
    /**
     * Тут хранится состояние осушествляет ли пользователь впервые выбор уровня(новичок он, или нет)
     */
    private boolean isStartLevelChoose = true;
    /**
     * Данные переменные показывают, просмотрены ли нужные активити.
     */
    private boolean isShareWatched = false;
    /**
     * Each viewed flag starts false and changes only through its own setter; nothing here links
     * the flags to each other or to the cursors.
     */
    private boolean isLicenseWatched = false;
    private boolean isBootWatched = false;
    private boolean isLevelWatched = false;

    public boolean isSliderActual() {
        return isSliderActual;
    }

    public void setIsSliderActual(boolean isSliderActual) {
        this.isSliderActual = isSliderActual;
    }

    public boolean isCatalogActual() {
        return isCatalogActual;
    }

    public void setIsCatalogActual(boolean isCatalogActual) {
        this.isCatalogActual = isCatalogActual;
    }

    public boolean isShareWatched() {
        return isShareWatched;
    }

    public void setIsShareWatched(boolean isShareWatched) {
        this.isShareWatched = isShareWatched;
    }

    public boolean isLicenseWatched() {
        return isLicenseWatched;
    }

    public void setIsLicenseWatched(boolean isLicenseWatched) {
        this.isLicenseWatched = isLicenseWatched;
    }

    public boolean isBootWatched() {
        return isBootWatched;
    }

    public void setIsBootWatched(boolean isBootWatched) {
        this.isBootWatched = isBootWatched;
    }

    public boolean isLevelWatched() {
        return isLevelWatched;
    }

    public void setIsLevelWatched(boolean isLevelWatched) {
        this.isLevelWatched = isLevelWatched;
    }

    public Cursor getCatalogCursor() {
        return catalogCursor;
    }

    public void setCatalogCursor(Cursor catalogCursor) {
        this.catalogCursor = catalogCursor;
    }

    public Cursor getSliderCursor() {
        return sliderCursor;
    }

    public void setSliderCursor(Cursor sliderCursor) {
        this.sliderCursor = sliderCursor;
    }

    /**
     * Starts true and stays true until a caller sets it to false.
     */
    public boolean isStartLevelChoose() {
        return isStartLevelChoose;
    }

    public void setIsStartLevelChoose(boolean isStartLevelChoose) {
        this.isStartLevelChoose = isStartLevelChoose;
    }
}
