/*
 * Single callback that hands a caller a retrieved set of stands.
 */
package com.miletor.configurator.interfaces;

import com.miletor.configurator.pojos.StandsPojo;

public interface GetStandsListener {
    void getStands(StandsPojo stands);
}
