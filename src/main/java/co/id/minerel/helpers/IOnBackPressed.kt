/*
 * Declares a single back-press hook that reports its result as a Boolean.
 */
package co.id.minerel.helpers

interface IOnBackPressed{
    fun onBackPressed():Boolean
}
