package com.miletor.configurator.pojos;

/**
 * Element type of the stand type lists in GlobalData; nothing reads or fills them.
 */
public class StandTypeModel {
}
