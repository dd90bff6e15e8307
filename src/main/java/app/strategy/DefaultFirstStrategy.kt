/*
 * A FirstStrategy that adds no members to the interface.
 */
package app.strategy

class DefaultFirstStrategy : FirstStrategy
