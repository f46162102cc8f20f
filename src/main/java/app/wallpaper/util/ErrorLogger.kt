/*
 * Lets code in app.wallpaper.util call logging.ErrorLogger by the short name ErrorLogger.
 */
package app.wallpaper.util

typealias ErrorLogger = logging.ErrorLogger
