/*
 * Declares an empty final class with no members.
 */
package kz.garravan;

public final class AppConstants {
}
