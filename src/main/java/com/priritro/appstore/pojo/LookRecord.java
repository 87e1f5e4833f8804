package com.priritro.appstore.pojo;

/**
 * A video the user watched (an entry of the watch records).
 */
public class LookRecord {
}
