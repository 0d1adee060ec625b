/**
 * Automatically generated file. DO NOT MODIFY
 */
package fi.pridarel.commonutils;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
}
