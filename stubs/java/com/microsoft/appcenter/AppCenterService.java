package com.microsoft.appcenter;

/** Stand-in for the App Center SDK: a service that AppCenter.start can be given. */
public interface AppCenterService {
}
