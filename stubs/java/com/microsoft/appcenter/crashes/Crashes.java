package com.microsoft.appcenter.crashes;

import com.microsoft.appcenter.AppCenterService;

/** Stand-in for App Center Crashes (not served): crash reports go nowhere. */
public final class Crashes implements AppCenterService {
    private Crashes() {}
}
