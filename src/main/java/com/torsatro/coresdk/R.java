package com.torsatro.coresdk;

public final class R {
}
