/*
 * Lets the loader package refer to Glide as ImageLoader.
 */
package loader

typealias ImageLoader = com.bumptech.glide.Glide
