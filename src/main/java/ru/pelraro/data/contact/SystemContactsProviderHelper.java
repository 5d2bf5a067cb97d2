package ru.pelraro.data.contact;

public class SystemContactsProviderHelper {
}
