/*
 * Package-private class with no fields or methods, holding no state.
 */
package kz.garravan.ui.adapter;

class PlaceholderTwo {
}
