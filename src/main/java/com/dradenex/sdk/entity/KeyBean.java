/*
 * Empty final class with no fields or methods; RecordBean declares its own separate nested
 * KeyBean.
 */
package com.dradenex.sdk.entity;

public final class KeyBean {}
