/*
 * Holds one named value; both fields are set once at construction.
 */
package entry

class EntryRecord(val name: String, val value: Any?)
