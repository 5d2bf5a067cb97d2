/*
 * Class with no fields or methods beyond those inherited from Object.
 */
package ru.pelraro.logic.content;

public class EmptyHolder {
}
