/*
 * Copies the attachments of an editor into Attach values that hold each part id and content id,
 * and serves them as the attachment source for the mail web view client. The collection is built
 * once in the constructor, so it does not reflect later changes to the editor.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

public class AttachCollector implements MailWebViewClient.AttachSource {

    private final Collection<Attach> attaches;

    public AttachCollector(AttachmentsEditor editor) {
        this.attaches = CollectionUtils.collect(editor.getAttachments(), new Transformer() {
            @Override
            public Object transform(Object input) {
                return toAttach((MailAttacheEntry) input);
            }

            public Attach toAttach(MailAttacheEntry attach) {
                return new Attach(attach.getPartId(), attach.getCid());
            }
        });
    }

    @Override
    public Collection<Attach> getAttaches() {
        return attaches;
    }

}
