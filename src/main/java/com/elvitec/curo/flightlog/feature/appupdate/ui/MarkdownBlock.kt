/*
 * Models a markdown block as a heading with a level, a bullet, or a paragraph.
 */
package com.elvitec.curo.flightlog.feature.appupdate.ui

internal sealed class MarkdownBlock {
    data class Heading(val level: Int, val text: String) : MarkdownBlock()
    data class Bullet(val text: String) : MarkdownBlock()
    data class Paragraph(val text: String) : MarkdownBlock()
}
