/*
 * Lets the model package use app.wallpaper.model.DownloadState by its short name.
 */
package model

typealias DownloadState = app.wallpaper.model.DownloadState
