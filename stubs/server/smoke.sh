#!/bin/sh
# Stand-in server: a curl walk through the stand-in for the app's own mail server (start it first with
# stubs/server/run.sh): log in as alice, list folders and the inbox, read a letter, send one to bob and
# find it in bob's inbox; then the phone-change and deletion codes (token, code length, wait, a call,
# a wrong code), the auth type that user/edit stores, and the ads answer with no banners. Given the
# server's log as second argument, it also changes alice's phone with the codes the log shows, and back.
# Exits non-zero at the first step that fails.
set -e
B=${1:-http://127.0.0.1:18080}
LOG=${2:-}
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
A="email=alice@example.com&token=$TA"
step "phone change: a code to the current phone, then again by a call"
curl -sf -X POST "$B/api/v1/user/mobile/phone/change/confirm-current?$A" > /tmp/standin-code.json
json "(d['body']['token'] != '', d['body']['code_length'], d['body']['wait'])" < /tmp/standin-code.json
RT=$(json "d['body']['token']" < /tmp/standin-code.json)
RT2=$(curl -sf -X POST "$B/api/v1/user/mobile/phone/token/send?$A" --data "target=check_phone&code=$RT" | json "d['body']['token']")
step "a wrong code and the old token are refused; a change needs the confirmed phone's token"
curl -sf -X POST "$B/api/v1/user/mobile/phone/confirm?$A" --data "reg_token=$RT2&code=x" | json "d['status']" | grep -qx 400
curl -sf -X POST "$B/api/v1/user/mobile/phone/confirm?$A" --data "reg_token=$RT&code=x" | json "d['status']" | grep -qx 400
curl -sf -X POST "$B/api/v1/user/mobile/phone/change?$A" --data "reg_token=$RT2&new=%2B10000000002" | json "d['status']" | grep -qx 400
if [ -n "$LOG" ]; then
    code() { grep "for alice@example.com ($1)" "$LOG" | tail -1 | sed 's/.*: //'; }
    for P in +10000000002 +10000000001; do
        step "change alice's phone to $P with the codes from the log"
        RT=$(curl -sf -X POST "$B/api/v1/user/mobile/phone/change/confirm-current?$A" | json "d['body']['token']")
        CT=$(curl -sf -X POST "$B/api/v1/user/mobile/phone/confirm?$A" --data "reg_token=$RT&code=$(code check_phone)" | json "d['body']['token']")
        NT=$(curl -sf -X POST "$B/api/v1/user/mobile/phone/change?$A" --data-urlencode "new=$P" --data "reg_token=$CT" | json "d['body']['token']")
        curl -sf -X POST "$B/api/v1/user/mobile/phone/confirm?$A" --data "reg_token=$NT&code=$(code change_phone)" | json "d['body']['phone']" | grep -qx "$P"
    done
fi
step "deletion: a code with a token; a wrong code does not delete"
RT=$(curl -sf -X POST "$B/api/v1/user/remove?email=bob@example.com&token=$TB" | json "d['body']['token']")
curl -sf -X POST "$B/api/v1/user/mobile/phone/token/send?email=bob@example.com&token=$TB" --data "target=delete_account&code=$RT" | json "d['body']['code_length']"
curl -sf -X POST "$B/api/v1/user/remove/confirm?email=bob@example.com&token=$TB" --data "reg_token=$RT&code=x" | json "d['status']" | grep -qx 400
step "auth type: user/edit stores it, auth_type and push_auth_info read it back"
curl -sf -X POST "$B/api/v1/user/edit?$A" --data 'auth_type=sms' | json "d['body']['auth_type']" | grep -qx sms
curl -sf -X POST "$B/cgi-bin/auth_type" --data 'Login=alice@example.com' | json "d['auth_type']" | grep -qx sms
curl -sf -X POST "$B/cgi-bin/push_auth_info" --data 'Login=alice@example.com' | json "d['auth_type']" | grep -qx sms
curl -sf -X POST "$B/api/v1/user/edit?$A" --data 'auth_type=password' | json "d['body']['auth_type']" | grep -qx password
step "ads: the cache settings and no banners"
curl -sf "$B/mobile/ads" | json "(d['ttl'], d['contents'])"
echo "== ok"
