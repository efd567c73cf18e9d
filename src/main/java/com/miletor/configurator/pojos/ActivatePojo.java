/*
 * Mutable pair that ties an AutomaticCommand to an on/off flag. Both values are set in the
 * constructor and can be replaced later through the setters, with no checks on either.
 */
package com.miletor.configurator.pojos;

import com.miletor.configurator.enums.AutomaticCommand;

public class ActivatePojo {

    private AutomaticCommand command;
    private boolean state;

    public ActivatePojo(AutomaticCommand command, boolean state) {
        this.command = command;
        this.state = state;
    }

    public AutomaticCommand getCommand() {
        return command;
    }

    public boolean isState() {
        return state;
    }

    public void setCommand(AutomaticCommand command) {
        this.command = command;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
