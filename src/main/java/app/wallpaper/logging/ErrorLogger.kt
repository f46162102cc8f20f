/*
 * Makes logging.ErrorLogger reachable under this package by the same name.
 */
package app.wallpaper.logging

typealias ErrorLogger = logging.ErrorLogger
