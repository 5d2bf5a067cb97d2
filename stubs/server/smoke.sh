#!/bin/sh
# Stand-in server: a curl walk through the stand-in for the app's own mail server (start it first with
# stubs/server/run.sh): log in as alice, list folders and the inbox, read a letter, send one to bob and
# find it in bob's inbox. Exits non-zero at the first step that fails.
set -e
B=${1:-http://127.0.0.1:18080}
json() { python3 -c "import sys,json; d=json.load(sys.stdin); print(eval(sys.argv[1]))" "$1"; }
step() { echo "== $1"; }

step "log in as alice (oauth2_token)"
TA=$(curl -sf -X POST "$B/oauth2_token" --data 'grant_type=password&Login=alice@example.com&Password=alice-pass' | json "d['access_token']")
step "folders"
curl -sf "$B/api/v1/folders?email=alice@example.com&token=$TA" | json "[(f['id'], f['name'], f['messages_total']) for f in d['body']]"
step "inbox"
curl -sf -X POST "$B/api/v1/messages/status/smart/mails?email=alice@example.com&token=$TA" \
    --data-urlencode 'folders=[{"folder":0,"offset":0,"limit":20}]' > /tmp/standin-inbox.json
json "[(i['id'], i['base_message']['subject']) for i in d['body']['0']['items']]" < /tmp/standin-inbox.json
ID=$(json "d['body']['0']['items'][0]['id']" < /tmp/standin-inbox.json)
step "read letter $ID"
curl -sf "$B/api/v1/messages/message?email=alice@example.com&id=$ID&reqmode=fg&token=$TA" | json "(d['body']['subject'], d['body']['body'])"
SUBJECT="Smoke test $(date +%s)"
step "send '$SUBJECT' to bob"
curl -sf -X POST "$B/api/v1/messages/send?email=alice@example.com&token=$TA" --data-urlencode 'to="Bob Example" <bob@example.com>' \
    --data-urlencode "subject=$SUBJECT" --data-urlencode 'body.html=<p>Hello Bob</p>' --data 'priority=3&send_date=0' | json "d['status'], d['body']"
step "bob's inbox has it"
TB=$(curl -sf -X POST "$B/oauth2_token" --data 'grant_type=password&Login=bob@example.com&Password=bob-pass' | json "d['access_token']")
curl -sf "$B/api/v1/messages/status?email=bob@example.com&folder=0&offset=0&limit=20&token=$TB" > /tmp/standin-bob.json
python3 -c "import sys,json; d=json.load(open('/tmp/standin-bob.json')); s=[i['base_message']['subject'] for i in d['body']['messages']]; print(s); sys.exit(0 if sys.argv[1] in s else 1)" "$SUBJECT"
echo "== ok"
