/*
 * A SecondStrategy that adds no members to the interface.
 */
package app.strategy

class DefaultSecondStrategy : SecondStrategy
