/*
 * Lets code refer to AdManager by the name AdsManager; both name the same class.
 */
package ads

typealias AdsManager = AdManager
