/*
 * Enumerates the expressions a robot can be asked to show; each constant carries only its name and
 * declaration order.
 */
package com.dalrovel.student.ui.ai

/** Robot expressions. */
enum class RobotExpression {
    /**
     * Inserting a constant here shifts the ordinal of every later one.
     */
    Idle, Talk, Listen, Waiting, Blank, Processing, Focused, Determined,
    Greeting, Wink, Shy, Playful, Sideeye,
    Happy, Laugh, Cheer, Celebrate, Excited, Encourage, Success, Proud, Cool,
    Love, Hopeful, Relieved,
    Amazed, Idea, Think, Curious, Confused, Doubt, Speechless, Gasp, Surprise,
    Sad, Sorry, Worried, Nervous, Disappointed,
    Bored, Sleepy, Tired,
    Cry, Scared, Angry, Frustrated, Oops,
    Mischievous, Smug,
}
