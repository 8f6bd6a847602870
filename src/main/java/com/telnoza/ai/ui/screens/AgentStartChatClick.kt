/*
 * Click handler that passes onStartChat a fixed Chinese prompt with the agent's name embedded.
 */
package com.telnoza.ai.ui.screens

internal class AgentStartChatClick(
    private val onStartChat: (String) -> Unit,
    private val agent: AgentItem,
) : () -> Unit {
    override fun invoke() = onStartChat("我想用「${agent.name}」帮我处理一件事：")
}
