/*
 * Lets code in the json package use Gson under the name JsonConverter.
 */
package json

typealias JsonConverter = com.google.gson.Gson
