/*
 * Pairs a setup key with an integer default; the existing constant defaults to 60 seconds.
 */
package ru.seltevo.bgbilling.kernel.server.bean.enums;

public enum KernelSetupKeys {
    // seconds
    FUTURE_TASK_CHECK_PERIOD("futureTask.checkPeriod", 60);

    private final String key;
    private final int defaultValue;

    KernelSetupKeys(String key, int defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public int getDefaultValue() {
        return defaultValue;
    }
}
