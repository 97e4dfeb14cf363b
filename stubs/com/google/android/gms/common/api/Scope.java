// Stand-in for Google Play services' Scope: one OAuth scope asked for at sign-in.
package com.google.android.gms.common.api;

/**
 * Carries no scope URI, unlike Google Play services' Scope.
 */
public final class Scope {
}
