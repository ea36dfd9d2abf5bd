/*
 * Until assigned, type and duration are empty, date is "0" and limit is 0.
 */
package com.dorrotor.license;

/**
 * The terms of one product licence: its type, the issue date (milliseconds since the epoch),
 * the version it covers, and its limit.
 */
class JintegraLicenseStruct
{
    String type = "";
    String date = "0";
    String duration = "";
    int limit = 0;
}
