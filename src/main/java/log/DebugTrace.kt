/*
 * Lets the log package use debug.DebugTrace by its short name.
 */
package log

typealias DebugTrace = debug.DebugTrace
