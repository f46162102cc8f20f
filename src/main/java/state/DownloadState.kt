/*
 * Lets the state package use app.wallpaper.model.DownloadState by its short name.
 */
package state

typealias DownloadState = app.wallpaper.model.DownloadState
