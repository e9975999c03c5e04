// Stand-in for Google Play services' Api (a host program that isn't here): an API that a client adds.
package com.google.android.gms.common.api;

public final class Api {
}
