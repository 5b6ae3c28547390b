package com.galvano.platform.permission;

/** One asked permission. */
public class RuntimePermissions {
}
