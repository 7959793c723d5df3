/*
 * Select-clause grammar: the list of selected keys of an asset query (the text between SELECT and
 * FROM), e.g. "id, name as title, image.name, image.*, thumb.* as thumbnail,
 * Assoc_Named_Related(id, name) as related, this.*". Statement.parse walks the tree with
 * SelectClauseListener; the listener files beside the generated parser are the project's own, so
 * the plugin generates no listener, and the contexts' common superclass StatementRuleContext
 * passes the walker's enter/exit calls on to them.
 */
grammar statement;

options { contextSuperClass = StatementRuleContext; }

// The whole clause: comma-separated keys up to the end of the text.
statement       : key (',' key)* EOF ;

// One selected item; each alternative becomes one KeyHolder.
key             : nestedstatement
                | nestedfieldall
                | fieldall
                | nestedthisall
                | thisall
                | nestedfield
                ;

// A child selection on a field, e.g. image(name, width) as img; its keys form a nested map.
nestedstatement : field '(' key (',' key)* ')' alias? ;

// All fields of the asset a field refers to, as a map of their own under the alias: image.* as img.
nestedfieldall  : field '.' '*' alias ;

// All fields of the asset a field refers to, copied in with the prefix "field.": image.*
fieldall        : field '.' '*' ;

// All fields of the current asset under an alias: this.* as all
nestedthisall   : (THIS '.' '*' | '*') alias ;

// All fields of the current asset: this.* or *
thisall         : THIS '.' '*'
                | '*'
                ;

// A single field or a dotted path to a field of a referred asset, with an optional alias.
nestedfield     : field alias? ;

// A field name or a dotted path of names: name, image.name, Assoc_Named_Related.name
field           : STRING ('.' STRING)* ;

alias           : AS STRING ;

AS              : [aA][sS] ;
THIS            : 'this' ;
STRING          : [a-zA-Z0-9_\-]+ ;
WS              : [ \t\r\n]+ -> skip ;
