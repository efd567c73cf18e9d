/*
 * Carries a template's id, name and Configuration; the id can be set but not read, and toString
 * shows only the id and name, leaving the configuration out.
 */
package com.miletor.configurator.pojos;

/**
 * One server template: its id, name and the configuration it applies.
 */
public class TemplatePojo {
    private int id;
    private String name;
    private Configuration configuration;

    public TemplatePojo() {
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return name;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // For id 7 and name Bins this gives TemplatePojo{id=7, name='Bins'}; a missing name prints
        // as 'null'.
        final StringBuilder sb = new StringBuilder("TemplatePojo{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
