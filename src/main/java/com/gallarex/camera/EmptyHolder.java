/*
 * Declares a package-private class with no fields or methods.
 */
package com.gallarex.camera;

class EmptyHolder {
}
