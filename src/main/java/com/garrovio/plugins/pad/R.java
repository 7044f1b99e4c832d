package com.garrovio.plugins.pad;

public final class R {
  private R() {
  }
}
