// Stand-in for Google Play services' com.google.android.gms.common.api.Api (a marker only).
package com.google.android.gms.common.api;

public final class Api {
}
