package com.example.pullit.viewmodel

/** Where an import takes its recipe from: a link, pasted text or photos. */
enum class ImportMethod { LINK, TEXT, IMAGE }
