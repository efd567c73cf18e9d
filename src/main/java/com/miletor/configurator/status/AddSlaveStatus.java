/*
 * Pairs a name with an AddSlaveChoice value; the constructor sets both, and the setters can
 * replace either later with no check for null.
 */
package com.miletor.configurator.status;

import com.miletor.configurator.enums.AddSlaveChoice;

public class AddSlaveStatus {

    /**
     * Public as well as having a getter and setter, so other code can change it without going
     * through setName.
     */
    public String name;
    private AddSlaveChoice addSlaveChoice;

    public AddSlaveStatus(String name, AddSlaveChoice addSlaveChoice) {
        this.name = name;
        this.addSlaveChoice = addSlaveChoice;
    }

    public AddSlaveChoice getAddSlaveChoice() {
        return addSlaveChoice;
    }

    public String getName() {
        return name;
    }

    public void setAddSlaveChoice(AddSlaveChoice addSlaveChoice) {
        this.addSlaveChoice = addSlaveChoice;
    }

    public void setName(String name) {
        this.name = name;
    }
}
