/*
 * Lets the download package use app.wallpaper.model.DownloadState by its short name.
 */
package com.lanberia.app.wallpaper.download

typealias DownloadState = app.wallpaper.model.DownloadState
