package com.galdario.dytoutiaosdk;

public final class R {
}
