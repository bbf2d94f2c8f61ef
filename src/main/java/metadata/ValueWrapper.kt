/*
 * Holds a single non-null value set at construction.
 */
package metadata

class ValueWrapper(val value: Any)
