package com.pddstudio.highlightjs.models;

/**
 * Part of the highlight.js view stand-in (stubs/): the languages the app picks.
 */
public enum Language {
    ADA, APPLE_SCRIPT, ASCII_DOC, BASH, C_MAKE, C_PLUS_PLUS, CLOJURE, COFFEE_SCRIPT, ERLANG, FORTRAN, GO, GROOVY,
    HASKELL, HTML, JAVA, JAVA_SCRIPT, JSON, MATLAB, PERL, PHP, POWER_SHELL, PYTHON, RUBY, SCALA, SQL, SWIFT,
    VB_SCRIPT, VIM
}
