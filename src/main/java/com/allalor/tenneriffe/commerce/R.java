package com.allalor.tenneriffe.commerce;

public final class R {
  private R() {
  }
}
