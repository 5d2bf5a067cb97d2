/*
 * Renders a variable placeholder by asking the VariableProvider for the variable at its uri and
 * turning it into text with a new VariableFormatter. Lookup and formatting failures both surface
 * as PrepareEntityException naming the uri.
 */
package ru.pelraro.logic.markdown.entity;

import ru.pelraro.logic.markdown.providers.VariableProvider;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.logic.markdown.variable.VariableFormatException;
import ru.pelraro.logic.markdown.variable.VariableFormatter;

public class VariableEntity implements MarkdownEntity {

    private final String uri;
    private final VariableProvider resolver;


    public VariableEntity(String uri, VariableProvider resolver) {
        this.uri = uri;
        this.resolver = resolver;
    }

    @Override
    public String render() throws PrepareEntityException {
        Variable variable = resolver.provide(uri);

        // A null result from the provider means nothing exists for this uri, so rendering fails
        // here.
        if (variable == null) {
            throw new PrepareEntityException("Variable with uri " + uri + " cannot be parsed");
        }

        // Formatting goes through the visitor, so each Variable subtype picks its own conversion.
        try {
            return variable.accept(new VariableFormatter());
        } catch (VariableFormatException e) {
            throw new PrepareEntityException("Variable with uri " + uri + " cannot be converted to string");
        }
    }
}
