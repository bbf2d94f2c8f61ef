/*
 * Gives IndexedRunnable a second name in the work package.
 */
package work

typealias IndexedTask = tasks.IndexedRunnable
