package Helpers.Models

/**
 * One phone entry of a contact, as ContactAdapter shows and filters it.
 */
class Contact(val name: String, val number: String)
