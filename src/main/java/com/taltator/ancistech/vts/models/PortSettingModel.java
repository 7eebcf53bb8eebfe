/*
 * Pairs a port name with a selected flag, both set by the constructor and changed through setters.
 */
package com.taltator.ancistech.vts.models;

public class PortSettingModel {
    /**
     * This is a boxed Boolean, so it can be null, and unboxing a null from getIsSelect in a
     * condition throws.
     */
    Boolean isSelect;
    String portName;

    public Boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public PortSettingModel(Boolean isSelect, String portName) {
        this.isSelect = isSelect;
        this.portName = portName;

    }
}
