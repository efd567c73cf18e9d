/*
 * Single callback that receives the TestResultPojo produced for a diagnostic upload.
 */
package com.miletor.configurator.interfaces;

import com.miletor.configurator.pojos.TestResultPojo;

public interface PutDiagnosticListener {
    void putDiagnostic(TestResultPojo testResult);
}
