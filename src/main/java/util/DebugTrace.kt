/*
 * Lets the util package use debug.DebugTrace by its short name.
 */
package util

typealias DebugTrace = debug.DebugTrace
