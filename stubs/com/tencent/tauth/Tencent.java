package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's Tencent (QQ login/share entry point): only the type,
 * which StaticConstant holds.
 */
public class Tencent {
}
