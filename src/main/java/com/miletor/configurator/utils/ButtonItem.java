package com.miletor.configurator.utils;

/**
 * One hour button of the measurement-time grid: its index (also the view id), its row and
 * column in the grid, and whether the hour is selected.
 */
public class ButtonItem {
    /**
     * Also used as the button's view id, so each id must be unique within the grid.
     */
    private int id;
    private int matrixI;
    private int matrixJ;
    /**
     * False until setChecked(true) is called.
     */
    private boolean checked;

    public ButtonItem() {
    }

    public int getId() {
        return id;
    }

    public int getMatrixI() {
        return matrixI;
    }

    public int getMatrixJ() {
        return matrixJ;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMatrixI(int matrixI) {
        this.matrixI = matrixI;
    }

    public void setMatrixJ(int matrixJ) {
        this.matrixJ = matrixJ;
    }
}
