package com.dorrotor.license;

/**
 * Marks the classes that may load the payload of a licence (see JintegraHelpers.loadPayload).
 */
interface LicenseCommand
{
}
