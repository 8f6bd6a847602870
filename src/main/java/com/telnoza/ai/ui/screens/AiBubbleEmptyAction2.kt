/*
 * Defines a second private factory returning a lambda that does nothing when invoked.
 */
package com.telnoza.ai.ui.screens

@Suppress("FunctionName")
private fun AiBubbleEmptyAction2(): () -> Unit = {}
